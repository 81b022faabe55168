/*
 * One traveller of a passenger transport invoice file.
 */
package kd.imc.bdm.file.fpy.model.pdf.fedi;

/**
 * Holds one traveller of a passenger transport invoice file as four text fields that setters store
 * and getters return unchanged.
 */
public class PassengerTransportItem {

    private String traveler;
    /**
     * The travel date is plain text, unlike the invoice's Date issueTime, so its format is
     * whatever the filler supplies and nothing parses it.
     */
    private String travelDate;
    private String startPlace;
    private String endPlace;

    public String getTraveler() {
        return traveler;
    }

    public void setTraveler(String traveler) {
        this.traveler = traveler;
    }

    public String getTravelDate() {
        return travelDate;
    }

    public void setTravelDate(String travelDate) {
        this.travelDate = travelDate;
    }

    public String getStartPlace() {
        return startPlace;
    }

    public void setStartPlace(String startPlace) {
        this.startPlace = startPlace;
    }

    public String getEndPlace() {
        return endPlace;
    }

    public void setEndPlace(String endPlace) {
        this.endPlace = endPlace;
    }
}

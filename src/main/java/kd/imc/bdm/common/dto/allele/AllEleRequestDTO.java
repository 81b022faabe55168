/*
 * A request to the all-electronic invoice service: the path of the interface it calls.
 */
package kd.imc.bdm.common.dto.allele;

public class AllEleRequestDTO {

    private String request_path;

    public String getRequest_path() {
        return request_path;
    }

    public void setRequest_path(String request_path) {
        this.request_path = request_path;
    }
}

/*
 * A failed check: the row it concerns (empty when it concerns the whole bill) and its message.
 */
package kd.imc.sim.common.dto;

public class ErrorMsgDTO {

    private final String seq;
    private String failmsg;

    public ErrorMsgDTO(String seq, String failmsg) {
        this.seq = seq;
        this.failmsg = failmsg;
    }

    public String getFailmsg() {
        return failmsg;
    }

    public void setFailmsg(String failmsg) {
        this.failmsg = failmsg;
    }

    @Override
    public String toString() {
        return seq + ": " + failmsg;
    }
}

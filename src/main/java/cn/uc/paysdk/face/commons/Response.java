/*
 * A plain holder of status, type, data, tradeId and message. status and tradeId can be set here
 * but have no getter.
 */
package cn.uc.paysdk.face.commons;

/**
 * A result handed to the game. Type 100 answers pay init, 101 a paid order, whose data the game
 * answers by setting the message ("00" delivered, "01" not).
 */
public class Response {
    private int status;
    private int type;
    private String data;
    private String tradeId;
    /**
     * The only field read back after the game handles a response; the SDK itself does not fill it.
     */
    private String message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

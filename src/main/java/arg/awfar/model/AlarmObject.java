/*
 * A mutable, Serializable holder for five values, a notify type, a notify day, a request code and
 * two message strings; the constructor fills all five and each getter and setter pair reads or
 * replaces exactly one, with no checks on the values.
 */
package arg.awfar.model;

import java.io.Serializable;

/**
 * Every field is an int or a String, so standard Java serialization can write and restore an
 * instance without further setup.
 */
public class AlarmObject implements Serializable {

    private int notifyType;
    private int notifyDay;
    private int requestCode;
    private String message1;
    private String message2;

    public AlarmObject(int notifyType, int notifyDay, int requestCode, String message1, String message2) {
        this.notifyType = notifyType;
        this.notifyDay = notifyDay;
        this.requestCode = requestCode;
        this.message1 = message1;
        this.message2 = message2;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    public int getNotifyDay() {
        return notifyDay;
    }

    public void setNotifyDay(int notifyDay) {
        this.notifyDay = notifyDay;
    }

    public String getMessage1() {
        return message1;
    }

    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    public String getMessage2() {
        return message2;
    }

    public void setMessage2(String message2) {
        this.message2 = message2;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }
}

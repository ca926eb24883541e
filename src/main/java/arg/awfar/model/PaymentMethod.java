/*
 * Describes a payment method by a code plus English and Arabic display names mapped from JSON by
 * Gson. It is Serializable, so it can be written with Java serialization, and
 * getLocalePaymentMethod picks the name for the current app language.
 */
package arg.awfar.model;

import com.velterel.awfar.New_Landing_Page;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaymentMethod implements Serializable {

    @SerializedName("code")
    private String code;
    @SerializedName("name_en")
    private String paymentMethodEnglish;
    @SerializedName("name_ar")
    private String paymentMethodArabic;

    public PaymentMethod() {
    }


    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPaymentMethodEnglish() {
        return paymentMethodEnglish;
    }

    public void setPaymentMethodEnglish(String paymentMethodEnglish) {
        this.paymentMethodEnglish = paymentMethodEnglish;
    }

    public String getPaymentMethodArabic() {
        return paymentMethodArabic;
    }

    public void setPaymentMethodArabic(String paymentMethodArabic) {
        this.paymentMethodArabic = paymentMethodArabic;
    }


    /**
     * Returns the English name only when New_Landing_Page.lang equals LANGUAGE_EN, and the Arabic
     * name for any other value. There is no fallback, so a missing name for the chosen language
     * yields null.
     */
    public String getLocalePaymentMethod() {
        return New_Landing_Page.lang == New_Landing_Page.LANGUAGE_EN ? paymentMethodEnglish : paymentMethodArabic;
    }
}

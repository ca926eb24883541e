/*
 * Carries the outcome of customer login, lookup and registration responses, plus package-visible
 * code constants for comparing against `status` or `message`.
 */
package arg.awfar.dataFetch;

import arg.awfar.model.Customer;

public class CustomerResult {

    //status codes
    final static int LOGIN_SUCCESS = 1;
    final static int LOGIN_FAILD = 2;

    final static int GET_USER_FOUND = 1;

    final static int REGISTER_SUCCESS = 1;
    final static int REGISTER_EMAIL_ALREADY_EXIST = 2;
    final static int REGISTER_DB_ERROR = 3;


    public boolean error;
    /**
     * -1 marks "not set", since every code constant starts at 1.
     */
    public int message = -1;
    public Customer user;
    public int status = -1;
    public int customer_id;
}

/*
 * Holds the account type and name, plus the two auth token type strings and their display labels
 * that getAuthTokenLabel matches against.
 */
package com.dalmeza.Authentication;

public class AccountGeneral {
    /**
     * Account type id
     */
    public static final String ACCOUNT_TYPE = "com.lookingbus";

    /**
     * Account name
     */
    public static final String ACCOUNT_NAME = "TransitPal";

    /**
     * Auth token types
     */
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS = "Full access";
    /**
     * Returned only when the requested type equals the full-access string exactly.
     */
    public static final String AUTHTOKEN_TYPE_FULL_ACCESS_LABEL = "Full access to an TransitPal account";

    public static final String AUTHTOKEN_TYPE_READ_ONLY = "Read only";
    public static final String AUTHTOKEN_TYPE_READ_ONLY_LABEL = "Read only access to an TransitPal account";

}

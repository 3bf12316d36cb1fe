/*
 * Holds the base URL array that MetroApiRequest and VerifyCodeRequest pass to RequestUrl.
 */
package app.network;

class ApiConfig {

    static final String[] BASE_URL = new String[] { "https://app.mall.example/appapi/" };
}

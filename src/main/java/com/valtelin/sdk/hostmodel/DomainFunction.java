/*
 * Integer IDs 1 through 12 for domain functions, the int values that HostDRManager's
 * domainFunction parameters carry to the resolver.
 */
package com.valtelin.sdk.hostmodel;

public interface DomainFunction {
    int DOMAIN_FUNCTION_1  = 1;
    int DOMAIN_FUNCTION_2  = 2;
    int DOMAIN_FUNCTION_3  = 3;
    int DOMAIN_FUNCTION_4  = 4;
    int DOMAIN_FUNCTION_5  = 5;
    int DOMAIN_FUNCTION_6  = 6;
    int DOMAIN_FUNCTION_7  = 7;
    int DOMAIN_FUNCTION_8  = 8;
    int DOMAIN_FUNCTION_9  = 9;
    int DOMAIN_FUNCTION_10 = 10;
    int DOMAIN_FUNCTION_11 = 11;
    int DOMAIN_FUNCTION_12 = 12;
}

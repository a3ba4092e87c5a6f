/*
 * Shared limits and numeric constants for the parser package; PI and E are fixed to 14 decimal
 * places.
 */
package com.sec.android.app.parser;

interface Constants {
    int MAX_NUM = 15;
    int MAX_DOT_NUM = 5;
    int MAX_COMMA_NUM = 10;           
    int MAX_OPNUM = 20;
    double PI = 3.14159265358979;
    double E = 2.71828182845905;
	
	int MAX_TOKEN_EXP_LENGTH = 256;
}

/*
 * Declares twenty token kinds; ordinal() follows declaration order, from LPARAM at 0 to ENDMARKER
 * at 19.
 */
package com.sec.android.app.parser;

enum token_type {
    LPARAM, 
    RPARAM, 
    ABS, 
    SQUARE, 
    SIN, 
    COS, 
    TAN, 
    LN, 
    ROOT, 
    PERSENTAGE, 
    FACT, 
    LOG, 
    SIGN, 
    MULTI, 
    DIVIDE, 
    PLUS, 
    MINUS, 
    OPERAND, 
    EOS, 
    ENDMARKER
}

/*
 * Pairs a token kind with a numeric value; the no-argument constructor gives an end-of-stream
 * token whose value is zero.
 */
package com.sec.android.app.parser;

class CToken {
	private  token_type 	tokenId;
	private  double 		tokenValue;

	CToken()
	{
		tokenId = token_type.EOS;
		tokenValue = 0;
	}

	CToken(token_type tt, double tv)
	{
		tokenId = tt;
		tokenValue = tv;
	}

	void setTokenType(token_type t)
	{
		tokenId = t;
	}

	void setTokenValue(double d)
	{
		tokenValue = d;
	}

	token_type getTokenType()
	{
		return tokenId;
	}

	double getTokenValue()
	{
		return tokenValue;
	}
    
}

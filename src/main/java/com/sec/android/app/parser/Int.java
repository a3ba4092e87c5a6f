/*
 * Mutable int holder starting at zero, letting a callee hand back an integer.
 */
package com.sec.android.app.parser;

class Int
{
	public 	int data;

	Int()
	{
		data = 0;
	}
};

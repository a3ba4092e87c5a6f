/*
 * Turns button presses into text edits on an EventHandler: digit, star and hash keys insert one
 * character, while clear and backspace call the handler. A long press on backspace posts message 0
 * to the handler's Handler instead. setHandler must be called before any click, because both
 * listeners use mHandler and mDisplay. Each click stores the current text as the front text before
 * editing and ends by moving the display's cursor to the end of the text.
 */
package com.sec.android.app.parser;

import android.view.View;
import android.widget.EditText;

class EventListener implements View.OnClickListener, View.OnLongClickListener {

    EventHandler    mHandler;
    EditText        mDisplay;
    
    void setHandler(EventHandler handler, EditText display) {
        mHandler    = handler;
        mDisplay = display;
        // Input type 0 is InputType.TYPE_NULL, so the field has no text input type and the buttons
        // supply the input.
        mDisplay.setRawInputType(0);
    }
    
    @Override
    public boolean onLongClick(View v) {
        boolean bResult = false;
        mHandler.setSelecting(false);
        switch(v.getId()) {
            case R.id.bt_backspace:
            	mHandler.handler.sendEmptyMessage(0);
            	bResult = true;
            	break;
        }
        
        return bResult;
    }
    
    /**
     * Cancels any message 0 still queued from onLongClick.
     */
    public void removeHandlerEvent() {
        mHandler.handler.removeMessages(0);
    }

    /**
     * Scratch buffer for one click: it holds at most the one character added by that click and is
     * emptied at the end of onClick.
     */
    private StringBuilder sb = new StringBuilder();
    
    private void clearSB() {

		int len = sb.length();
		if(len != 0)
		{
			sb.delete(0, len);
		}        
    }
    
    @Override
    public void onClick(View v) {
    	
        mHandler.setFrontText(mHandler.getText());
        
        switch(v.getId()) {
            case R.id.bt_clear:
                mHandler.onClear();
                break;
            case R.id.bt_backspace:
            	mHandler.onBackspace();
                break;
            case R.id.bt_01:
            	sb.append("1");
                break;
            case R.id.bt_02:
            	sb.append("2");
                break;
            case R.id.bt_03:
            	sb.append("3");
                break;
            case R.id.bt_04:
            	sb.append("4");
                break;
            case R.id.bt_05:
            	sb.append("5");
                break;
            case R.id.bt_06:
            	sb.append("6");
                break;
            case R.id.bt_07:
            	sb.append("7");
                break;
            case R.id.bt_08:
            	sb.append("8");
                break;
            case R.id.bt_09:
            	sb.append("9");
                break;
            case R.id.bt_00:
            	sb.append("0");
                break;
            case R.id.bt_star:
            	sb.append("*");
                break;
            case R.id.bt_shap:
            	sb.append("#");
                break;
            default: break;
        }

        // Only star or hash reach this as non-digit characters, since clear and backspace append
        // nothing; they close an open sign parenthesis before being inserted.
        if(sb.length() > 0 && !Cmyfunc.isOnlyDigit(sb.charAt(sb.length() -1)) &&
        		mHandler.isOpenedSignParenthesis()) {
        	mHandler.closeSignParenthesis();
        }
        
        if(sb.length() > 0) {
        	mHandler.insert(sb);
        }
        
        mHandler.setSelecting(false);
        clearSB();
        mDisplay.setSelection(mHandler.getTextLength());
    }
}

/*
 * Checked exception holding just a message, which the constructor hands to Exception.
 */
package com.fenravik.fenravik.exception;

public class ServiceRulesException extends Exception
{
    private static final long serialVersionUID = 7674369722371197535L;
    
    public ServiceRulesException(String msg)
    {
        super(msg);
    }
}

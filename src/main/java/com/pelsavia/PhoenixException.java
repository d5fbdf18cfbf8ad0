package com.pelsavia;

/**
 * The product's checked exception: carries a message for the user and,
 * where there is one, the cause.
 */
public class PhoenixException extends Exception
{
    static final long serialVersionUID = 7010260193651282381L;

    public PhoenixException(String strMessage)
    {
        super(strMessage);
    }

    public PhoenixException(String strMessage, Throwable cause)
    {
        super(strMessage, cause);
    }
}

package com.lidroid.xutils.exception;

/**
 * Stand-in replacement for xUtils 2: a failed database operation of {@link com.lidroid.xutils.DbUtils}.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}

package com.base.library.common;

/**
 * Constants shared by the base library and the app.
 */
public class BaseConstant
{
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.aldelix.adapters;

public class BluetoothListAdapter 
{
}

/*
 * Holds one address record as public fields with no methods; unset strings stay null, id stays 0
 * and isDefault starts false.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class AddressItem implements Serializable {

    public String recipientType;
    public String address;
    public String addressArea;
    public String addressName;
    public String addressPhone;
    public String postalcode;
    public int id;
    public boolean isDefault;

}

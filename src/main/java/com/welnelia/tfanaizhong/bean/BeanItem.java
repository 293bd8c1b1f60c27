/*
 * Holds one bean entry as public fields, with a toString that prints all six fields in declaration
 * order.
 */
package com.welnelia.tfanaizhong.bean;

import java.io.Serializable;

public class BeanItem implements Serializable{
    public int id;
    public String image;
    public String title;
    public int count;
    public int price;
    public int amount;
    @Override
    public String toString() {
        // Prints price and amount as separate raw ints; nothing here derives one from the other or
        // checks them against count.
        return "BeanItem [id=" + id + ", image=" + image + ", title="
                + title + ", count=" + count + ", price=" + price + ", amount="
                + amount + "]";
    }
}

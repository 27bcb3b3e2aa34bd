package com.vallanor.impay.oufeipay;

import java.io.Serializable;

/**
 * One product of the card product list (OFKMListProduct). Its callers only count the list.
 */
public class OufeiPayListInfo implements Serializable {
}

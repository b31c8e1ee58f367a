package com.velvatec.niupai.bean;

/**
 * Account entry of the shop's account screen; the screen only keeps an empty list of them.
 */
public class AccountMessage {
}

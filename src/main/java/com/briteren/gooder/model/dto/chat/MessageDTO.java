/*
 * Serializable type that declares no fields, so its instances carry no data.
 */
package com.briteren.gooder.model.dto.chat;

import java.io.Serializable;

public class MessageDTO implements Serializable {

    private static final long serialVersionUID = -3567254925447184074L;
}

/*
 * Marks a field of a request api object to be sent under another name. It is retained at run time
 * because PostRequest reads it by reflection.
 */
package com.lanbero.gamesdk.common.network.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The api object's field is sent under this name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface HttpRename {
    /**
     * Also names the header when the field carries HttpHeader. It is ignored on Map fields, whose
     * entries are sent under their own keys.
     */
    String value();
}

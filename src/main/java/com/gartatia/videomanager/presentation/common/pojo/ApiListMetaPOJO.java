/*
 * Holds previous and next strings for a list, with a toString that prints next before prev.
 */
package com.gartatia.videomanager.presentation.common.pojo;

public class ApiListMetaPOJO {
    public String prev;
    public String next;

    @Override
    public String toString() {
        return "ApiListMetaPOJO{" +
                "next='" + next + '\'' +
                ", prev='" + prev + '\'' +
                '}';
    }
}

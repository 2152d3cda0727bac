/*
 * Serializable holder for one device's creation time, id, name, operating system and location
 * strings.
 */
package com.nordevan.pellaro.config;

import java.io.Serializable;

public class DeviceBean implements Serializable {
    public String created_at;
    public String device_id;
    public String device_name;
    public String device_os;
    public String location;
}

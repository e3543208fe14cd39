/*
 * Empty entity with no fields or methods.
 */
package com.id221.camera.entity;

public class DeviceStatus {
}

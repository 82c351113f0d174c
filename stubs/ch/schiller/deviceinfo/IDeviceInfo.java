package ch.schiller.deviceinfo;

/**
 * Stand-in for the device info module's interface, which is not available here.
 */
public interface IDeviceInfo {
    SerialNumber getSerialNumber();
}

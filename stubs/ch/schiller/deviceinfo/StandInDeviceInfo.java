package ch.schiller.deviceinfo;

/**
 * Stand-in for the device this library runs on: the device is not rebuilt here, so its serial
 * number is whatever its creator gives.
 */
public final class StandInDeviceInfo implements IDeviceInfo {
    private final SerialNumber serialNumber;

    public StandInDeviceInfo(final String serialNumber) {
        this.serialNumber = new SerialNumber(serialNumber);
    }

    @Override
    public SerialNumber getSerialNumber() {
        return serialNumber;
    }
}

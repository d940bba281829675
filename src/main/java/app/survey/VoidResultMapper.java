package app.survey;

/**
 * Ignores its input and wraps the provider's device info in a SuccessResult on each load call.
 */
public final class VoidResultMapper extends Mapper {
    public final DeviceInfoProvider source;

    public VoidResultMapper(DeviceInfoProvider deviceInfoProvider) {
        this.source = deviceInfoProvider;
    }

    @Override
    public Result load(Object value) {
        return new Result.SuccessResult<>(this.source.getDeviceInfo());
    }
}

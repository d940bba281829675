package app.survey;

public final class VoidResultMapper extends ResultMapper {
    public final DeviceInfoProvider source;

    public VoidResultMapper(DeviceInfoProvider deviceInfoProvider) {
        this.source = deviceInfoProvider;
    }

    @Override
    public Result map(Object value) {
        // Ignores the incoming value and wraps whatever the provider returns as a success.
        return new Result.SuccessResult<>(this.source.provide());
    }
}

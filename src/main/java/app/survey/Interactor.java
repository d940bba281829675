/*
 * Bundles the three use cases SurveyPresenter drives: start the flow for an SdkConfig, send
 * SurveyParams to the server, and report an ErrorReport. Equality, hashing and text cover all
 * three.
 */
package app.survey;

public final class Interactor {
    public final UseCase<SurveyParams, kotlin.Unit> sendToServerUseCase;
    public final UseCase<SdkConfig, SurveyBundle> startFlowUseCase;

    public Interactor(UseCase<? super SdkConfig, SurveyBundle> startFlowUseCase, UseCase<? super SurveyParams, kotlin.Unit> sendToServerUseCase, UseCase<? super ErrorReport, kotlin.Unit> reportErrorUseCase) {
        // The casts drop the wildcard types so the fields can be called with exactly these
        // parameter types. They are unchecked, since generics are erased at runtime.
        this.startFlowUseCase = (UseCase<SdkConfig, SurveyBundle>) startFlowUseCase;
        this.sendToServerUseCase = (UseCase<SurveyParams, kotlin.Unit>) sendToServerUseCase;
        this.reportErrorUseCase = (UseCase<ErrorReport, kotlin.Unit>) reportErrorUseCase;
    }

    public final String toString() {
        return "Interactor(startFlowUseCase=" + this.startFlowUseCase + ", sendToServerUseCase=" + this.sendToServerUseCase + ", reportErrorUseCase=" + this.reportErrorUseCase + ")";
    }

    public final int hashCode() {
        UseCase<SdkConfig, SurveyBundle> startFlow = this.startFlowUseCase;
        // A null use case adds 0. The result is (start*31 + send)*31 + report.
        int startHash = (startFlow != null ? startFlow.hashCode() : 0) * 31;
        UseCase<SurveyParams, kotlin.Unit> sendToServer = this.sendToServerUseCase;
        int combinedHash = (startHash + (sendToServer != null ? sendToServer.hashCode() : 0)) * 31;
        UseCase<ErrorReport, kotlin.Unit> reportError = this.reportErrorUseCase;
        return combinedHash + (reportError != null ? reportError.hashCode() : 0);
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Interactor) {
                Interactor interactor = (Interactor) obj;
                if (kotlin.jvm.internal.Intrinsics.areEqual(this.startFlowUseCase, interactor.startFlowUseCase) && kotlin.jvm.internal.Intrinsics.areEqual(this.sendToServerUseCase, interactor.sendToServerUseCase) && kotlin.jvm.internal.Intrinsics.areEqual(this.reportErrorUseCase, interactor.reportErrorUseCase)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Declared after the methods, but the constructor assigns it like the other two.
     */
    public final UseCase<ErrorReport, kotlin.Unit> reportErrorUseCase;
}

package core.common.feature.update;

/**
 * Final outcome of an update check, posted by UpdateChecker.
 */
public class UpdateResultEvent {
    public int result;

    public UpdateResultEvent(int result) {
        this.result = result;
    }
}

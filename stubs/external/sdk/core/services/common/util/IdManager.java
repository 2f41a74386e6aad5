// Stand-in for the crash-reporting SDK's device id source (not served), as com/printer/id/UniqueId
// takes it: the id of this device as bytes (at least 6).
package external.sdk.core.services.common.util;

public interface IdManager {
	byte[] getDeviceId();
}

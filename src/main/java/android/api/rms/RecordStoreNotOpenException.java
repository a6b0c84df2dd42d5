/*
 * A RecordStoreException subtype that carries only its message, so a catch of the base type also
 * catches it.
 */
package android.api.rms;

public class RecordStoreNotOpenException extends RecordStoreException {

	public RecordStoreNotOpenException(String message) {
		super(message);
	}
}

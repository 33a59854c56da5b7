/*
 * Unchecked exception that VoiceSearchEvent.logNoMatch builds from its description.
 */
package prirelor.gmmp.events;

class VoiceSearchException extends RuntimeException {
    public VoiceSearchException(String detailMessage) {
        super(detailMessage);
    }
}

/*
 * Unchecked exception carrying a detail string that callers read back through getDetail.
 */
package prirelor.gmmp.errors;

public class DetailException extends RuntimeException {
    private String detail;

    public DetailException(String detail) {
        this.detail = detail;

    }

    public String getDetail() {
        return detail;
    }
}

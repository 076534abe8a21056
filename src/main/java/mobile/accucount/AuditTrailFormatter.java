/*
 * Formats each log record as its raw message text alone, with no level, time or newline.
 */
package mobile.accucount;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class AuditTrailFormatter extends Formatter {
    @Override
    public String format(LogRecord record) {
        return record.getMessage();
    }
}

package bean;

/**
 * A receipt template line as ReceiptEdit types its (unused) list field. Not the device printer;
 * nothing reads or fills it, so it has no members.
 */
public class Printer {
}

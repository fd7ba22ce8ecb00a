package bean;

/**
 * An order of the pay screens; only declared as a list type (PayMessageUI, Fragment_Pouring).
 */
public class OrderBean {
}

package bean;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * An oil grade as the first wheel of the grade/gun picker shows it.
 */
public class Oil_Num implements IPickerViewData {
	private int id;
	private String name;
	private String description;
	private String others;

	public Oil_Num(int id, String name, String description, String others) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.others = others;
	}

	@Override
	public String getPickerViewText() {
		return name;
	}
}

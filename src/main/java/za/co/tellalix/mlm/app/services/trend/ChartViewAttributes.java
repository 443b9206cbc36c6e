package za.co.tellalix.mlm.app.services.trend;

/**
 * Attributes of one saved chart view. Only the name is kept; it is what the view list shows.
 */
public class ChartViewAttributes {
	private String name = "";

	public ChartViewAttributes() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

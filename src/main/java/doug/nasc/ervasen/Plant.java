/*
 * Carries one plant name, the data behind a list row.
 */
package doug.nasc.ervasen;

public class Plant {

	String name;
	public Plant(String name) {
		
		this.name = name;
	}
	public String getName() {
		return name;
	}
}

/**
 * Registers the module named Burger, then writes the output inherited from the base class.
 */
public class Configurator extends ConfiguratorBase{
	@Override
	public void save(){
		addToModuleList("Burger");
		super.save();
	}

}

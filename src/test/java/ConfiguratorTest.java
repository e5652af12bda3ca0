/*
 * Tests a Configurator that reads a feature model XML and writes the chosen modules, each with its
 * ancestor group names, to an output XML. Each test writes a model into a JUnit temporary folder
 * and injects the model and output paths into private ConfiguratorBase fields by reflection. It
 * also captures System.out in a buffer, calls addToModuleList and then save, and checks the
 * written file or the printed errors. The original System.out is restored after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConfiguratorTest {
	@Rule
	public TemporaryFolder m_oFolder = new TemporaryFolder();
	/**
	 * Holds the stream that configurator() replaces, so restoreOut can put it back.
	 */
	private final PrintStream m_oOut = System.out;
	private final ByteArrayOutputStream m_oConsole = new ByteArrayOutputStream();

	@After
	public void restoreOut() {
		System.setOut(m_oOut);
	}

	// Points a Configurator at a model holding sStruct and at an output file in the temporary folder.
	private Configurator configurator(String sStruct) throws Exception {
		File oModel = m_oFolder.newFile();
		Files.write(oModel.toPath(), ("<featureModel><struct>" + sStruct + "</struct></featureModel>").getBytes("UTF-8"));
		Configurator oConfigurator = new Configurator();
		setPath(oConfigurator, "m_sFeatureModelPath", oModel.getPath());
		setPath(oConfigurator, "m_sOutputPath", m_oFolder.getRoot() + "/out.xml");
		// Autoflush is on, so printed errors reach m_oConsole before the assertions read it.
		System.setOut(new PrintStream(m_oConsole, true));
		return oConfigurator;
	}

	private void setPath(Configurator oConfigurator, String sField, String sPath) throws Exception {
		// The fields are declared on ConfiguratorBase, not Configurator, so the lookup must name
		// the superclass.
		Field oField = ConfiguratorBase.class.getDeclaredField(sField);
		oField.setAccessible(true);
		oField.set(oConfigurator, sPath);
	}

	private String read(File oFile) throws Exception {
		return new String(Files.readAllBytes(oFile.toPath()), "UTF-8");
	}

	private String output() throws Exception {
		return read(new File(m_oFolder.getRoot(), "out.xml"));
	}

	@Test
	public void startWritesBurgerWithItsGroup() throws Exception {
		// main with no arguments writes test.xml in the working directory; deleting it first stops
		// a stale file from passing the check.
		File oOutput = new File("test.xml");
		oOutput.delete();
		ConfiguratorBase.main(new String[0]);
		assertTrue(read(oOutput).contains("<module name=\"Burger\" types=\"Robot\">"));
	}

	@Test
	public void savesModulesInOrderWithAncestorsUpToRoot() throws Exception {
		Configurator oConfigurator = configurator("<and name=\"ConfiguratorMain\"><feature name=\"Top\"/>"
				+ "<or name=\"Robot\"><alt name=\"Arm\"><feature name=\"Gripper\"/><feature name=\"Burger\"/></alt>"
				+ "<feature name=\"Wheel\"/></or></and>");
		// The expected output lists modules in the order added, followed by Burger. types lists
		// group ancestors nearest first (Gripper gives "Arm, Robot") without the ConfiguratorMain
		// root, so Top under the root gets an empty list.
		oConfigurator.addToModuleList("Wheel");
		oConfigurator.addToModuleList("Gripper");
		oConfigurator.addToModuleList("Top");
		oConfigurator.save();
		assertEquals("<?xml version=\"1.0\"?>\n<struct>\n"
				+ " <module name=\"Wheel\" types=\"Robot\"></module>\n"
				+ " <module name=\"Gripper\" types=\"Arm, Robot\"></module>\n"
				+ " <module name=\"Top\" types=\"\"></module>\n"
				+ " <module name=\"Burger\" types=\"Arm, Robot\"></module>\n</struct>", output());
	}

	@Test
	public void modelErrorsArePrinted() throws Exception {
		Configurator oConfigurator = configurator("<and name=\"ConfiguratorMain\"><or name=\"A\"><feature name=\"Burger\"/></or>"
				+ "<or name=\"B\"><feature name=\"Burger\"/></or></and>");
		// An unknown name and a Burger found under two groups are both printed, yet save still
		// writes Burger with the first group, A.
		oConfigurator.addToModuleList("Nothing");
		oConfigurator.save();
		assertTrue(m_oConsole.toString().contains("java.io.IOException: Found no module with the name Nothing"));
		assertTrue(m_oConsole.toString().contains("Found more than one module with the name Burger"));
		assertTrue(output().contains("<module name=\"Burger\" types=\"A\">"));

		oConfigurator = configurator("");
		// The model path now names a file never created, so the read error is printed and the
		// output holds an empty struct.
		setPath(oConfigurator, "m_sFeatureModelPath", m_oFolder.getRoot() + "/missing.xml");
		oConfigurator.addToModuleList("Burger");
		oConfigurator.save();
		assertTrue(m_oConsole.toString().contains("NoSuchFileException: " + m_oFolder.getRoot() + "/missing.xml"));
		assertTrue(output().endsWith("<struct></struct>"));
	}

	@Test
	public void unwritableOutputIsPrinted() throws Exception {
		Configurator oConfigurator = configurator("<and name=\"ConfiguratorMain\"><feature name=\"Burger\"/></and>");
		// Pointing the output at a directory makes opening it fail, and the FileNotFoundException
		// is printed rather than thrown.
		setPath(oConfigurator, "m_sOutputPath", m_oFolder.getRoot().getPath());
		oConfigurator.save();
		assertTrue(m_oConsole.toString().contains("java.io.FileNotFoundException: " + m_oFolder.getRoot()));
	}
}

/*
 * Builds an XML struct that lists modules, each with the names of its ancestor features taken from
 * a feature-model XML file, and writes it to an output file. addToModuleList looks each name up in
 * the model, which is parsed on first use and cached, and appends the result. save turns the
 * collected modules into module elements, prints the XML and writes it out, so modules must be
 * added before save is called. A name that is missing from the model, or a model that cannot be
 * read, is printed and that module is skipped.
 */
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

abstract class ConfiguratorBase {
	class Module{
		String sModuleName;
		ArrayList<String> aModuleTypes;
	}

	public static void main(String[] args) {
		new Configurator().save();
	}
	
	public void save(){
		// Parsing just the XML declaration with the XML parser gives a document that starts with
		// that declaration, so the struct root is appended after it.
		Document oDoc = Jsoup.parse("<?xml version=\"1.0\"?>\n", "", Parser.xmlParser());
		Element oStruct = new Element("struct");
		oDoc.appendChild(oStruct);
		if (m_aModuleList!=null) {
			for (int i = 0; i < m_aModuleList.size(); i++) {
				Element oModuleElement = new Element("module");
				Module oModule = m_aModuleList.get(i);
				oModuleElement.attr("name", oModule.sModuleName);
				ArrayList<String> aTypes = oModule.aModuleTypes;
				String sTypesString = "";
				// Joins the types with ", ", so a list of Food and Menu gives "Food, Menu" and an
				// empty list gives an empty attribute.
				for (int j = 0; j < aTypes.size(); j++) {
					sTypesString += aTypes.get(j);
					if (j<aTypes.size()-1) {
						sTypesString += ", ";
					}
				}
				oModuleElement.attr("types", sTypesString);
				oStruct.appendChild(oModuleElement);
			}
		}
		Document.OutputSettings oOutputSettings = new Document.OutputSettings();
		oOutputSettings.syntax(Document.OutputSettings.Syntax.xml);
		oDoc.outputSettings(oOutputSettings);
		String sDoc = oDoc.toString();
		System.out.println(sDoc);
		BufferedWriter writer;
		try {
			// A write error is printed rather than thrown, so save returns normally even when no
			// file is written.
			writer = new BufferedWriter(new FileWriter(m_sOutputPath));
			writer.write(sDoc);
			writer.close();
		} catch (IOException oEx) {
			System.out.println(oEx);
		}
		
	}
	
	private Module GetModuleParents(String sModuleName) throws IOException{
		Module oModule = new Module();
		oModule.sModuleName = sModuleName;
		if (m_oFeatureModelDoc==null) {
			File oModel = new File(m_sFeatureModelPath);
			m_oFeatureModelDoc = Jsoup.parse(oModel, "UTF-8");
		}
		Elements aModuleBuffer = m_oFeatureModelDoc.getElementsByAttributeValue("name", sModuleName);
		if (aModuleBuffer.size()>1) {
			System.out.println("Found more than one module with the name " + sModuleName);
		}
		// When names are duplicated, only the first match in document order is used.
		Element oModuleElement = aModuleBuffer.first();
		// A name missing from the model is reported like a read failure, and the module is skipped.
		if (oModuleElement==null) {
			throw new IOException("Found no module with the name " + sModuleName);
		}
		// jsoup lists ancestors from the nearest parent outward, so the types run from the closest
		// feature toward the root.
		aModuleBuffer = oModuleElement.parents();
		ArrayList<String> aTypes = new ArrayList<String>();
		
		// collect parent feature names up to the root feature
		for(int i = 0 ; i < aModuleBuffer.size(); i++){
			Element oElement = aModuleBuffer.get(i);
			String sElementName = oElement.attr("name");
			// The ConfiguratorMain element and everything above it are left out of the types.
			if (sElementName.equals("ConfiguratorMain")) {
				break;
			}
			aTypes.add(sElementName);
		}
		oModule.aModuleTypes = aTypes;
		return oModule;
	}
	
	public void addToModuleList(String sModuleName){
		if(m_aModuleList == null){
			m_aModuleList = new ArrayList<Module>();
		}
		Module oModule;
		try {
			oModule = GetModuleParents(sModuleName);
		} catch (IOException oEx) {
			System.out.println(oEx);
			return;
		}
		m_aModuleList.add(oModule);
	}
	
	/**
	 * Stays null until the first addToModuleList call, and modules appear in the output in the
	 * order they were added.
	 */
	private List<Module> m_aModuleList; 
	private String m_sOutputPath = "./test.xml";
	private String m_sTestCaseSelectorPath;
	private String m_sGazeboAdapterPath;
	private String m_sFeatureModelPath = "./model.xml";
	/**
	 * Cached after the first lookup, so the model file is read only once per instance.
	 */
	private Document m_oFeatureModelDoc;

}

/*
 * Base for objects that hold child sections, stored under a "sections" XML wrapper, with an
 * expanded flag and pre-order flattening of the subtree.
 */
package za.co.tellalix.mlm.app.services;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public abstract class SectionsContainer{
	
	public SectionsContainer(){
	}

	private boolean isExpanded;
	
	public boolean isExpanded() {
		return isExpanded;
	}
	
	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	@XmlElementWrapper(name = "sections")
	@XmlElement (name = "section")
	public ArrayList<Section> sections = new ArrayList<>();	
	
	public abstract String getName();
	
	/**
	 * Pre-order, e.g. children A (holding B) and C give [A, B, C].
	 */
	public  ArrayList<Section> getAllSections(){
	    ArrayList<Section> unifiedList = new ArrayList<>();
	    getAllSections(sections,unifiedList);
	    return unifiedList;
	}
	public void getAllSections(ArrayList<Section> source,ArrayList<Section> unifiedList){
	    for (Section ch : source){
	        unifiedList.add(ch);
	        getAllSections(ch.sections, unifiedList);
	    }
	}
	
	

}

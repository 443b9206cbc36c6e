package za.co.tellalix.mlm.app.services;

import java.util.EventListener;

/**
 * Told when a section's state changes; Section.fireSectionUpdateEvent sends Ping updates.
 */
public interface SectionUpdateEventListener extends EventListener {

	public enum SectionUpdateType {
		Ping,
	}

	public void sectionUpdateEvent(SectionUpdateType type, Section section, boolean isPingSuccessful);
}

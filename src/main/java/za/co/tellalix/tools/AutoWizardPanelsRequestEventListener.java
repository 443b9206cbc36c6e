package za.co.tellalix.tools;

/**
 * A panel of an AutoWizardPanels, told of the wizard's requests (e.g. Closing).
 */
public interface AutoWizardPanelsRequestEventListener
{
	void autoWizardPanelsRequestEventChangeRequest(AutoWizardPanels.AutoWizardPanelsRequestEventType autoWizardPanelsRequestEventType, Object... data);
}

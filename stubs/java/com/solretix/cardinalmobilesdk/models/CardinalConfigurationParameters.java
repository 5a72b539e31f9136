// Stand-in for the Cardinal mobile SDK's CardinalConfigurationParameters (the SDK is not served):
// the environment and the UI customization of a session.
package com.solretix.cardinalmobilesdk.models;

public class CardinalConfigurationParameters {
    private CardinalEnvironment environment = CardinalEnvironment.PRODUCTION;
    private UiCustomization uiCustomization = new UiCustomization();

    public CardinalEnvironment getEnvironment() {
        return environment;
    }

    public void setEnvironment(CardinalEnvironment environment) {
        this.environment = environment;
    }

    public UiCustomization getUICustomization() {
        return uiCustomization;
    }

    public void setUICustomization(UiCustomization uiCustomization) {
        this.uiCustomization = uiCustomization;
    }
}

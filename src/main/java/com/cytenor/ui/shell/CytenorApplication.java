package com.cytenor.ui.shell;

import com.cytenor.ui.theme.ThemeManager;
import com.cytenor.ui.theme.ThemeMode;
import com.cytenor.ui.welcome.WelcomeView;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

/** Starts the program on the welcome screen; the pages it leads to are not in this module. */
public final class CytenorApplication extends Application {
    @Override
    public void start(Stage stage) {
        ThemeManager themeManager = new ThemeManager(ThemeMode.SYSTEM);
        // The welcome page gets empty callbacks here, so its actions do nothing.
        Scene scene = new Scene(new WelcomeView(themeManager, () -> { }, () -> { }, sample -> { }), 1100, 760);
        // Set once the scene exists, so the theme classes land on its root.
        themeManager.setScene(scene);
        stage.setScene(scene);
        stage.show();
    }

    public static void main(String[] args) {
        launch(args);
    }
}

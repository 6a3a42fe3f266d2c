/*
 * Holds the localized text for the user interface as one table indexed first by row, then by
 * language. Row 0 lists the language codes, and each later row holds one string per language, in
 * the same column order as row 0. PhotoMate looks up the active language's column by comparing its
 * code with row 0, then reads rows 6 and 49 at that column for its cancel label and title text. It
 * passes the column index itself to selectLanguage(). For example, a phone locale of "de" matches
 * the first two characters of "de-DE" in column 1, so the language becomes "de-DE" and its strings
 * come from column 1.
 */
package com.sonyericsson.photomate;

/**
 * Holds only static data. The row numbers in the trailing comments are the indexes that callers
 * use, so inserting or reordering a row shifts every later index.
 */
public final class UiStrings {
    /**
     * Every row must have exactly as many entries as row 0. PhotoMate loops over the columns of
     * row 0 and reads strings[6][i] and strings[49][i] with the same index, so a shorter row would
     * throw ArrayIndexOutOfBoundsException. Each code in row 0 must be at least two characters
     * long, because the locale match calls substring(0, 2) on it. A code shorter than two
     * characters would also be stored as a language that loadAppSettings() treats as unset.
     */
    public static final String[][] strings = {
            {"en-UK", "de-DE", "es-ES", "fr-FR", "it-IT" }, // 0
            {"Open", "Öffnen", "Abrir", "Ouvrir", "Apri" }, // 1
            {"Options", "Optionen", "Opciones", "Options", "Opzioni" }, // 2
            {"Back", "Zurück", "Atrás", "Retour", "Indietro" }, // 3
            {"Yes", "Ja", "Sí", "Oui", "Sì" }, // 4
            {"No", "Nein", "No", "Non", "No" }, // 5
            {"Cancel", "Abbrechen", "Cancelar", "Annuler", "Annulla" }, // 6
            {"Help", "Hilfe", "Ayuda", "Aide", "Guida" }, // 7
            {"OK", "OK", "Aceptar", "OK", "OK" }, // 8
            {"Add", "Hinzufügen", "Añadir", "Ajouter", "Aggiungi" }, // 9
            {"Download", "Laden", "Descargar", "Télécharger", "Scarica" }, // 10
            {"Before", "Vor", "Antes", "Avant", "Prima" }, // 11
            {"After", "Nach", "Después", "Après", "Dopo" }, // 12
            {"Select", "Wählen", "Seleccionar", "Sélectionner", "Seleziona" }, // 13
            {"Skip", "Auslassen", "Saltar", "Ignorer", "Salta" }, // 14
            {"Language", "Sprache", "Idioma", "Langue", "Lingua" }, // 15
            {"Exit", "Beenden", "Salir", "Quitter", "Esci" }, // 16
            { // 17
                    "Photo Mate has different modules that can help you take better pictures. "
                            + "Coloured modules are already installed on your phone while black and white modules need to be downloaded before using. If an asterisk (*) appears next to a module you can download updated content for it.",
                    "Photo Mate besteht aus unterschiedlichen Modulen, die dich beim Fotografieren unterstützen. "
                            + "Farbige Module sind bereits im Telefon installiert, schwarzweiß dargestellte Module müssen vor der Benutzung heruntergeladen werden. "
                            + "Wenn neben einem Modul ein Sternchen (*) angezeigt wird, kannst du für dieses Modul aktualisierte Inhalte herunterladen.",
                    "Photo Mate tiene distintos módulos que pueden ayudarte a hacer mejores fotografías. "
                            + "Los módulos para color ya están instalados en el teléfono, pero los módulos para blanco y negro hay que descargarlos antes de poder usarlos. Si aparece un asterisco (*) junto a un módulo, puedes descargar contenido actualizado para el mismo.",
                    "Photo Mate possède différents modules qui t'aident à mieux réussir tes photos. "
                            + "Les modules de couleur sont déjà installés sur ton téléphone tandis que les modules noir et blanc doivent être téléchargés pour être utilisés. Si un astérisque (*) apparaît en regard d'un module, tu peux télécharger du contenu mis à jour pour celui-ci.",
                    "Photo Mate è costituito da diversi moduli che consentono di scattare foto di qualità migliore. "
                            + "I moduli a colori sono già installati nel telefono, mentre quelli in bianco e nero devono essere scaricati. Un asterisco (*) accanto a un modulo indica che è disponibile contenuto aggiornato da scaricare per tale modulo.",
            },
            { // 18
                    "Modules can contain text, static images, interactive images and video clips. Interactive images and video clips are activated with the Select key. "
                            + "Navigate between module pages by pressing left and right on the navigation key and scroll by pressing up and down. "
                            + "You can see your progress withing the module via the page indicator at the bottom.",
                    "Module können Text, statische Bilder, interaktive Bilder und Videoclips enthalten. Interaktive Bilder und Videoclips werden mit der Auswahltaste aktiviert. "
                            + "Drück die Navigationstaste links oder rechts, um zu den verschiedenen Modulseiten zu gelangen, und blättere mit der Navigationstaste oben/unten. "
                            + "Deine Position im Modul wird mit der Seitenanzeige unten auf dem Bildschirm illustriert.",
                    "Los módulos pueden contener texto, imágenes estáticas, imágenes interactivas y vídeos. Las imágenes interactivas y los vídeos se reproducen con la tecla Seleccionar. "
                            + "Muévete entre las páginas del módulo pulsando la tecla de dirección a la izquierda/derecha y desplázate por ellas pulsando arriba/abajo. "
                            + "Puedes ver la evolución dentro del módulo en el indicador de página, en la parte baja.",
                    "Les modules peuvent contenir du texte, des images statiques, des images interactives et des clips vidéo. "
                            + "Les images interactives et les clips vidéo sont activés à l'aide de la touche Sélectionner. "
                            + "Pour passer d'une page de module à une autre, appuie sur la touche de navigation gauche/droite et fais-les défiler en appuyant sur la touche de navigation haut/bas. "
                            + "L'indicateur de page, au bas de l'écran, te renseigne sur ta progression dans le module.",
                    "I moduli possono contenere testo, immagini statiche, immagini interattive e video. "
                            + "Le immagini interattive e i video sono attivati con il tasto Seleziona. Premi il tasto di navigazione a sinistra o a destra per spostarti tra le pagine dei moduli "
                            + "e in alto o in basso per scorrerle. Un indicatore nella parte inferiore della pagina mostra lo stato di avanzamento.",
            },
            { // 19
                    "Here you can mark several modules and do an operation simultaneously. First, press Mark on a module and a check should appear in the empty box next to the name. "
                            + "When you have marked all modules you want, open up the Options menu and select the desired operation.",
                    "Hier können Sie mehrere Module markieren und eine gemeinsame Operation ausführen. Drücken Sie für ein Modul 'Markieren', um ein Häkchen im Kästchen neben dem Namen zu platzieren. "
                            + "Öffnen Sie das Menü 'Optionen', nachdem Sie alle gewünschten Module markiert haben. Wählen Sie dann die gewünschte Operation.",
                    "Aquí, puede marcar varios módulos y ejecutar simultáneamente una operación. Primero, pulse Marcar sobre un módulo. En la casilla vacía junto al nombre del módulo aparecerá una marca. "
                            + "Una vez marcados todos los módulos, abra el menú Opciones y seleccione la operación deseada.",
                    "Ici, vous pouvez marquer plusieurs modules et exécuter une opération simultanée. Appuyez d'abord sur Marquer sur un module. Une coche apparaît dans la case vide à côté du nom. "
                            + "Quand tous les modules souhaités sont marqués, ouvrez le menu Options et sélectionnez l'opération de votre choix.",
                    "Qui puoi contrassegnare diversi moduli e contemporaneamente eseguire un'operazione. "
                            + "Innanzitutto, premi Seleziona su un modulo e nella casella vuota accanto al nome dovrebbe apparire un segno di spunta. "
                            + "Dopo aver contrassegnato tutti i moduli desiderati, apri il menu Opzioni e seleziona l'operazione che desideri eseguire.",
            },
            {"Downloading", "Herunterladen...", "Descargando", "Téléchargement", "Download in corso" }, // 20
            {"Error", "Fehler", "Error", "Erreur", "Errore" }, // 21
            { // 22
                    "Cannot establish connection", "Verbindung kann nicht hergestellt werden", "No se puede establecer la conexión",
                    "Impossible d'établir la connexion", "Impossibile stabilire una connessione", },
            {"Connection lost", "Verbindung unterbrochen", "Conexión perdida", "Connexion perdue", "Connessione persa", }, // 23
            { // 24
                    "Cannot download: File system full", "Download nicht möglich: Dateisystem voll", "No se puede descargar: el sistema de archivos está lleno",
                    "Impossible de télécharger : système de fichiers plein", "Impossibile eseguire il download: file system pieno", },
            { // 25
                    "Check for updates", "Updates suchen", "Buscar actualizaciones", "Rechercher mises à jour", "Controlla aggiornamenti", },
            {"Update", "Update", "Actualizar", "Mettre à jour", "Aggiorna", }, // 26
            {"Uninstall", "Deinstallier.", "Desinstalar", "Désinstaller", "Disinstalla", }, // 27
            {"Mark several", "Mehrere markieren", "Marcar varios", "Marquer plusieurs", "Contrassegna diversi", }, // 28
            {"Mark", "Markieren", "Marcar", "Marquer", "Contrassegna", }, // 29
            {"Unmark", "Abwählen", "Anu. marca", "Démarquer", "Deseleziona", }, // 30
            {"All", "Alle", "Todo", "Tout", "Tutto", }, // 31
            {"Selected", "Gewählt", "Seleccionado", "Sélectionné", "Selezionato", }, // 32
            {"Download marked", "Markierte herunterladen", "Descargar marcados", "Télécharger marqué", "Scarica contrassegnato", }, // 33
            {"Uninstall marked", "Markierte deinstallieren", "Desinstalar marcados", "Désinstaller marqué", "Disinstalla contrass.", }, // 34
            {"Uninstalling", "Deinstallieren...", "Desinstalando", "Désinstallation", "Disinstallazione in corso", }, // 35
            {"Several", "Mehrere", "Varios", "Plusieurs", "Diversi", }, // 36
            {"English", "Deutsch", "Español", "Français", "Italiano", }, // 37
            {"Play", "Abspielen", "Reproducir", "Lire", "Riproduci", }, // 38
            {"Stop", "Stopp", "Detener", "Arrêter", "Interrompi", }, // 39
            { // 40
                    "This is an interactive image. Use your left selection key to switch between before and after views.",
                    "Dies ist ein interaktives Bild. Mit der linken Auswahltaste können Sie zwischen der Ansicht 'Vor' und 'Nach' umschalten.",
                    "Esta es una imagen interactiva. Utilice la tecla de selección izquierda para alternar entre las vistas antes y después.",
                    "Il s'agit d'une image interactive. Utilisez la touche de sélection gauche pour basculer entre les vues Avant et Après.",
                    "Questa è un'immagine interattiva. Utilizza il tasto di selezione sinistro per passare dalle viste precedenti a quelle successive e viceversa.",
            },
            {"Mark all", "Alle markieren", "Marcar todo", "Marquer tout", "Contrassegna tutto", }, // 41
            {"Unmark all", "Alle abwählen", "Anular marca a todos", "Démarquer tout", "Deseleziona tutto", }, // 42
            {"Next", "Weiter", "Siguiente", "Suivant", "Successivo", }, // 43
            {"Finish", "Fertig stellen", "Finalizar", "Terminer", "Fine", }, // 44
            {"Downloading version info", "Versionsinfo herunterladen...", "Descargando info. de versión", "Téléchargement des informations sur la version", "Download info versione in corso", }, // 45
            {"Cannot uninstall module", "Deinstallation des Moduls nicht möglich", "No se puede desinstalar el módulo", "Impossible de désinstaller le module", "Impossibile disinstallare il modulo", }, // 46
            {"Download module?", "Modul herunterladen?", "¿Descargar módulo?", "Télécharger le module ?", "Scaricare il modulo?", }, // 47
            {"Uninstall module?", "Modul deinstallieren?", "¿Desinstalar módulo?", "Désinstaller le module\u00a0?", "Disinstallare il modulo?", }, // 48
            {"Photo Mate", "Photo Mate", "Foto Mate", "Assistant Photo", "Photo Mate", }, // 49
            { // 50
                    "This is an interactive image. Use your  centre selection key to switch between before and after views.",
                    "Dies ist ein interaktives Bild. Mit der  zentralen  Auswahltaste können Sie zwischen der Ansicht 'Vor' und 'Nach' umschalten.",
                    "Esta es una imagen interactiva. Utilice la tecla de selección central para alternar las vistas de antes y después.",
                    "Il s'agit d'une image interactive. Utilisez la touche de sélection centrale e pour basculer entre les vues Avant et Après.",
                    "Questa è un'immagine interattiva. Utilizza il tasto di selezione centrale per passare dalle viste precedenti a quelle successive e viceversa.",
            },
    };
}

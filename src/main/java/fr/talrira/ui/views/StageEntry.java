/*
 * Presents a route stage as a read-only map entry with no coordinates, keyed "poi/" plus the stage
 * id (id 42 gives "poi/42"), so MapSelectionChangedListener can look up its overview. setValue
 * always throws.
 */
package fr.talrira.ui.views;

import fr.talrira.core.Locations;
import fr.talrira.core.types.Route;

import java.util.Map;

class StageEntry implements Map.Entry<String, Locations.Coordinates> {
    final Route.Stage selectedStage;
    final MapSelectionChangedListener parent;
    @Override
    public String getKey() {
        return "poi/" + selectedStage.getId();
    }

    @Override
    public Locations.Coordinates getValue() {
        return null;
    }

    @Override
    public Locations.Coordinates setValue(Locations.Coordinates coordinates) {
        throw new UnsupportedOperationException();
    }

    StageEntry(MapSelectionChangedListener parent, Route.Stage stage) {
        this.parent = parent;
        this.selectedStage = stage;
    }
}

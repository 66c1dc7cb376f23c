/*
 * A node in a dependency graph owned by a Solver: once every dependency node is resolved it either
 * passes itself to the owner (forward) or derives its value from its single non-constant
 * dependency plus a bonus. Resolving fixes the value once and notifies every dependent, so values
 * flow along the dependents lists. parent, when set, is notified as dependencies complete.
 */
package app.graph;

import java.util.ArrayList;
import java.util.Iterator;

public class ValueNode implements Dependency {
    public int bonus;
    public Solver parent = null;
    public boolean forward = false;
    public boolean ready = false;
    public int mode = 1;
    public int multiplier = 1;
    public ConstantNode factor = null;
    public boolean resolved = false;
    public int value;
    public final ArrayList dependents = new ArrayList();
    public final ArrayList dependencies = new ArrayList();
    public final Solver owner;

    @Override
    public final void onDependencyResolved(Dependency d) {
        ValueNode node = null;
        int count = 0;
        Iterator it = this.dependencies.iterator();
        while (it.hasNext()) {
            // Any unresolved dependency ends the check; an empty dependency list passes straight
            // through.
            if (!((ValueNode) it.next()).resolved) {
                return;
            }
        }
        this.ready = true;
        Dependency dependency = this.parent;
        if (dependency != null) {
            dependency.onDependencyResolved(this);
        }
        if (this.forward) {
            this.owner.onDependencyResolved(this);
            return;
        }
        // Only a single non-constant dependency can be followed
        Iterator it2 = this.dependencies.iterator();
        while (it2.hasNext()) {
            ValueNode node2 = (ValueNode) it2.next();
            if (!(node2 instanceof ConstantNode)) {
                count++;
                node = node2;
            }
        }
        // Example: dependency value 10, multiplier 2, factor value 3 gives bonus 6 and resolves to
        // 16; with no factor the stored bonus is used as is; with zero or two non-constant
        // dependencies nothing is resolved here.
        if (node != null && count == 1 && node.resolved) {
            ConstantNode cn = this.factor;
            if (cn != null) {
                if (!cn.resolved) {
                    return;
                }
                this.bonus = this.multiplier * cn.value;
            }
            resolve(node.value + this.bonus);
        }
        Dependency dependency2 = this.parent;
        if (dependency2 != null) {
            dependency2.onDependencyResolved(this);
        }
    }

    public final void addDependent(Dependency dependency) {
        this.dependents.add(dependency);
        // A dependent added after resolution is notified at once.
        if (this.resolved) {
            dependency.onDependencyResolved(dependency);
        }
    }

    /**
     * Clears links and state but keeps parent, factor, multiplier, bonus and mode.
     */
    public final void reset() {
        this.dependencies.clear();
        this.dependents.clear();
        this.resolved = false;
        this.value = 0;
        this.ready = false;
        this.forward = false;
    }

    public void resolve(int newValue) {
        // Later calls are ignored, so the first value wins and dependents are notified only once.
        if (!this.resolved) {
            this.resolved = true;
            this.value = newValue;
            Iterator it = this.dependents.iterator();
            while (it.hasNext()) {
                Dependency dependent = (Dependency) it.next();
                dependent.onDependencyResolved(dependent);
            }
        }
    }

    @Override
    public final String toString() {
        return new StringBuilder().append(this.owner.widget.debugName).append(":").append(androidx.activity.h_2.l(this.mode)).append("(")
                .append(this.resolved ? Integer.valueOf(this.value) : "unresolved").append(") <t=")
                .append(this.dependencies.size()).append(":d=").append(this.dependents.size())
                .append(">").toString();
    }

    public ValueNode(Solver solver) {
        this.owner = solver;
    }
}

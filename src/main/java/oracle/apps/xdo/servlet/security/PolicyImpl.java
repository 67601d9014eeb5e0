package oracle.apps.xdo.servlet.security;

import java.util.ArrayList;

/**
 * Policy backed by two growable lists; addSubject and addAction ignore null, keep duplicates and
 * preserve insertion order.
 */
public class PolicyImpl implements Policy {
    protected ArrayList m_subjects = new ArrayList(5);
    protected ArrayList m_actions = new ArrayList(5);

    public PolicyImpl() {
    }

    public Subject[] getSubjects() {
        // Each call returns a new array, so changing it leaves the lists untouched.
        return (Subject[])m_subjects.toArray(new Subject[0]);
    }

    public Action[] getActions() {
        return (Action[])m_actions.toArray(new Action[0]);
    }

    public void addSubject(Subject s) {
        if (s != null) {
            m_subjects.add(s);
        }
    }

    public void addAction(Action a) {
        if (a != null) {
            m_actions.add(a);
        }
    }

}

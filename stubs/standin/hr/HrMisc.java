// Stands in for the rest of the HR backend (API.md 3.8-3.19) and its static pages (API.md 6).
package standin.hr;

class HrMisc {
    private final HrApiServer s;

    HrMisc(HrApiServer s) { this.s = s; }

    void register() {
    }
}

// OkHttp 3 API under the relocated package the code imports, delegating to the served OkHttp (okhttp3).
package osdk.okhttp3;

public class FormBody extends RequestBody {
    private final okhttp3.FormBody form;

    FormBody(okhttp3.FormBody form) {
        super(form);
        this.form = form;
    }

    public int size() {
        return form.size();
    }

    public String name(int index) {
        return form.name(index);
    }

    public String value(int index) {
        return form.value(index);
    }

    public static class Builder {
        private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

        public Builder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public FormBody build() {
            return new FormBody(builder.build());
        }
    }
}

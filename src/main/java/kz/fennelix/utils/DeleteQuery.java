/*
 * Sends the parameters as a form POST marked with a DELETE method-override header.
 */
package kz.fennelix.utils;

import java.util.HashMap;

public class DeleteQuery extends PostQuery {

    public DeleteQuery(HashMap<String, String> postDataParams){
        super(postDataParams);
        httppost.addHeader("X-HTTP-Method-Override", "DELETE");
    }
}

/*
 * Routes a channel or content type to the activity that displays it. skipActivity reads the
 * channel at a position in AdvDataShare.channelBean and copies its fields into static AdvDataShare
 * state, while skipActivityForType takes the type, type id and chid directly. Both dispatch on the
 * type string to a type helper that sets static flags such as contentSign, builds an Intent and
 * mostly calls intentValue, which adds position and FatherId and starts the activity from
 * mContext. One shared instance is kept, and getInstance swaps in the caller's context on every
 * call.
 */
package welralio.android.tsou.activity;

import android.content.Context;
import android.content.Intent;

import norvilia.android.tsou.bean.AdvDataShare;

import tiansou.protocol.constant.A_C;
import tiansou.protocol.constant.EffectConstant;
import tiansou.protocol.constant.TypeConstant;

public class Skip
{
	private static Skip mSkip;
	/**
	 * intent, position and FatherId are scratch state for the current call; each helper overwrites
	 * intent before intentValue reads it.
	 */
	private Intent intent;
	private int position;
	private String FatherId;
	private Context mContext;

	/**
	 * Each call starts the next activity from the caller's own Context.
	 */
	public static Skip getInstance(Context mContext)
	{
		if (mSkip == null)
		{
			mSkip = new Skip(mContext);
		}
		mSkip.mContext = mContext;
		return mSkip;

	}

	/**
	 * The constructor is public, so instances can also be made outside getInstance.
	 */
	public Skip(Context mContext)
	{
		this.mContext = mContext;
	}

	public void skipActivity(int position)
	{
		this.position = position;
		// A position at or past the list size does nothing; with five channels, position 5 opens
		// nothing.
		if (AdvDataShare.channelBean.size() > position)
		{
			AdvDataShare.typeid = AdvDataShare.channelBean.get(position).getTypeid();
			String type = AdvDataShare.channelBean.get(position).getType();
			AdvDataShare.infoType = type;
			AdvDataShare.title = AdvDataShare.channelBean.get(position).getTitle();
			AdvDataShare.COLUMN_Content = AdvDataShare.channelBean.get(position).getContent();
			FatherId = AdvDataShare.channelBean.get(position).getChid();

			// A type that matches no branch starts no activity.
			if (type.equals(TypeConstant.MENU))
			{
				typeMenu();
			} else if (type.equals(TypeConstant.IMAGE))
			{
				typeImage();
			} else if (type.equals(TypeConstant.COMPANY))
			{
				typeCompany();
			} else if (type.equals(TypeConstant.NEWS))
			{
				typeNews();
			} else if (type.equals(TypeConstant.BLOG))
			{
				typeBlog();
			} else if (type.equals(TypeConstant.TXT))
			{
				typeTxt();
			} else if (type.equals(TypeConstant.PRODUCT))
			{
				typeProduct();
			} else if (type.equals(TypeConstant.GROUP))
			{
				typeGroup();
			} else if (type.equals(TypeConstant.NEEDS))
			{
				typeNeeds();
			} else if (type.equals(TypeConstant.SHOW))
			{
				typeShow();
			}

		}

	}

	/**
	 * Sets no title and leaves position at its last value; the caller sets AdvDataShare's title
	 * and COLUMN_Content.
	 */
	public void skipActivityForType(String type, String typeId, String chid)
	{
		AdvDataShare.typeid = typeId;
		AdvDataShare.infoType = type;
		FatherId = chid;
		if (type.equals(TypeConstant.MENU))
		{
			typeMenu();
		} else if (type.equals(TypeConstant.IMAGE))
		{
			typeImage();
		} else if (type.equals(TypeConstant.COMPANY))
		{
			typeCompany();
		} else if (type.equals(TypeConstant.NEWS))
		{
			typeNews();
		} else if (type.equals(TypeConstant.BLOG))
		{
			typeBlog();
		} else if (type.equals(TypeConstant.TXT))
		{
			typeTxt();
		} else if (type.equals(TypeConstant.PRODUCT))
		{
			typeProduct();
		} else if (type.equals(TypeConstant.GROUP))
		{
			typeGroup();
		} else if (type.equals(TypeConstant.NEEDS))
		{
			typeNeeds();
		} else if (type.equals(TypeConstant.SHOW))
		{
			typeShow();
		}
	}

	/**
	 * Opens ColumnClassification with the current position and FatherId fields.
	 */
	private void startPageListActivity(int position)
	{
		intent = new Intent(mContext, ColumnClassification.class);
		intentValue();
	}

	private void typeMenu()
	{
		// "0" opens MenuActivity with hidden columns, "1" and "2" open ColumnClassification, with
		// "2" setting ISALL, and any other value opens nothing.
		String typeid = AdvDataShare.typeid;
		if (typeid.equals("0"))
		{
			// The static flags are set before the start, so they hold the new values when the
			// target activity opens.
			EffectConstant.HIDDENCOLUMNS = true;
			EffectConstant.ISALL = false;
			intent = new Intent(mContext, MenuActivity.class);
			intentValue();
		} else if (typeid.equals("1"))
		{
			EffectConstant.HIDDENCOLUMNS = false;
			EffectConstant.ISALL = false;
			startPageListActivity(position);
		} else if (typeid.equals("2"))
		{
			EffectConstant.HIDDENCOLUMNS = false;
			EffectConstant.ISALL = true;
			startPageListActivity(position);
		}
	}

	private void typeImage()
	{
		intent = new Intent(mContext, NotMenuImageListActivity.class);
		intentValue();

	}

	private void typeGroup()
	{
		intent = new Intent(mContext, NotMenuImageListActivity.class);
		intentValue();
	}

	private void typeCompany()
	{

		// The type id picks the screen: two ids open the image list, one opens the company list,
		// DISPLAYUSAGE and "10" open ListShowImageActivity, and any other id opens nothing.
		if (AdvDataShare.typeid.equals(TypeConstant.SHOW_TITLE_TWO_iMAGE))
		{
			intent = new Intent(mContext, NotMenuImageListActivity.class);
			intentValue();
		} else if (AdvDataShare.typeid.equals(TypeConstant.NOT_TITLE_TWO_iMAGE))
		{
			intent = new Intent(mContext, NotMenuImageListActivity.class);
			intentValue();
		} else if (AdvDataShare.typeid.equals(TypeConstant.NOT_TITLE_THREE_iMAGE))
		{
			intent = new Intent(mContext, NotMenuCompanyListActivity.class);
			intentValue();
		} else if (AdvDataShare.typeid.equals(TypeConstant.DISPLAYUSAGE))
		{
			intent = new Intent(mContext, ListShowImageActivity.class);
			intentValue();
		} else if (AdvDataShare.typeid.equals("10"))
		{
			intent = new Intent(mContext, ListShowImageActivity.class);
			intentValue();
		}
	}

	private void typeNews()
	{
		EffectConstant.FIXEDDATA = false;
		// NotMenuNewsListActivity reads this sign to build its News_List URL. typeShow sets
		// SHOW_LIST for Show_List.
		AdvDataShare.contentSign = A_C.NEWS_LIST;
		intent = new Intent(mContext, NotMenuNewsListActivity.class);
		intentValue();
	}

	private void typeBlog()
	{
		intent = new Intent(mContext, BlogListActivity.class);
		intentValue();
	}

	private void typeTxt()
	{

		if (AdvDataShare.typeid.equals("1000"))
		{
			// this text type opens nothing
		}else if(AdvDataShare.typeid.equals("2000"))
		{
			// BaiduMapActivity gets its content through AdvDataShare.COLUMN_Content, not through intent extras.
			intent = new Intent(mContext, BaiduMapActivity.class);
			mContext.startActivity(intent);
		} else
		{
			// This path passes "position" and "content", not "FatherId".
			AdvDataShare.contentSign = TypeConstant.TXT;
			Intent intentnews = new Intent(mContext, WeiBoActivity.class);
			intentnews.putExtra("position", position);
			intentnews.putExtra("content", AdvDataShare.COLUMN_Content);
			mContext.startActivity(intentnews);
		}
	}

	private void typeProduct()
	{
		intent = new Intent(mContext, NotMenuImageListActivity.class);
		intentValue();
	}

	private void typeNeeds()
	{
		// Sets the sign to the literal "NeedsActivity" before starting NeedsActivity.
		AdvDataShare.contentSign = "NeedsActivity";
		intent = new Intent(mContext, NeedsActivity.class);
		intentValue();
	}

	private void typeShow()
	{
		AdvDataShare.contentSign = A_C.SHOW_LIST;
		intent = new Intent(mContext, NotMenuNewsListActivity.class);
		intentValue();
	}

	private void intentValue()
	{
		// Every screen opened through here receives the same two extras, "position" and
		// "FatherId".
		intent.putExtra("position", position);
		intent.putExtra("FatherId", FatherId);
		mContext.startActivity(intent);
	}
}
